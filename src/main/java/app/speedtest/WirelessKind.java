/*
 * Name fragments that checkActiveInterface matches against interface display names.
 */
package app.speedtest;

enum WirelessKind {
    WIFI, WLAN, WIRELESS
}
