/*
 * Empty subclass whose simple name, DianLe, is what AdWallDialog receives.
 */
package com.calvoria.caijin.pointwall;

public class DianLe extends PointWallActivity {
}
