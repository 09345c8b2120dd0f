/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.valsarix.tiktak.Notifications;

public class Notification_Get_Set {
}
