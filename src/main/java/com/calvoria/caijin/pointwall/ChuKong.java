/*
 * Picks its wall only by class name: PointWallActivity hands ChuKong to AdWallDialog.
 */
package com.calvoria.caijin.pointwall;

public class ChuKong extends PointWallActivity {
}
