/*
 * Empty subclass; its name YeGuo alone selects what AdWallDialog receives.
 */
package com.calvoria.caijin.pointwall;

public class YeGuo extends PointWallActivity {
}
