/*
 * Shows AdWallDialog named YiJiFen, inheriting all behaviour from PointWallActivity.
 */
package com.calvoria.caijin.pointwall;

public class YiJiFen extends PointWallActivity {
}
