/*
 * Opens AdWallDialog under the name MiDi and finishes when it closes.
 */
package com.calvoria.caijin.pointwall;

public class MiDi extends PointWallActivity {
}
