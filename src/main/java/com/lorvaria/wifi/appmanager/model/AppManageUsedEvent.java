/*
 * Empty event type with no fields or methods, carrying no data.
 */
package com.lorvaria.wifi.appmanager.model;

public class AppManageUsedEvent {

}
