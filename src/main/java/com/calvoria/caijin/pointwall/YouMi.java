/*
 * Empty subclass; PointWallActivity gives AdWallDialog the name YouMi.
 */
package com.calvoria.caijin.pointwall;

public class YouMi extends PointWallActivity {
}
