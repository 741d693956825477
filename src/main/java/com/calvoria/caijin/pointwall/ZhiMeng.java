/*
 * Opens the wall named ZhiMeng; everything else comes from PointWallActivity.
 */
package com.calvoria.caijin.pointwall;

public class ZhiMeng extends PointWallActivity {
}
