/*
 * No code of its own: its wall is AdWallDialog given the name BeiDuo.
 */
package com.calvoria.caijin.pointwall;

public class BeiDuo extends PointWallActivity {
}
