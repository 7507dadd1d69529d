/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class TaNeedModel {
}
