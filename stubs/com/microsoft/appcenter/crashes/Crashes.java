// Stand-in for App Center Crashes: only its class is named, as a service to start.
package com.microsoft.appcenter.crashes;

public class Crashes {
}
