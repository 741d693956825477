/*
 * Empty subclass; PointWallActivity passes its simple name, AnWo, to AdWallDialog.
 */
package com.calvoria.caijin.pointwall;

public class AnWo extends PointWallActivity {
}
