/* Stand-in for the Adjust SDK's AdjustAttribution. The stand-in has no attribution server, so
 * none is ever made; the app only logs one it is given. */
package com.adjust.sdk;

/**
 * No fields here, unlike the SDK's, which carries tracker and network.
 */
public class AdjustAttribution {
}
