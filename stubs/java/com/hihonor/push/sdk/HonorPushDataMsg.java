package com.hihonor.push.sdk;

/**
 * Stand-in for the Honor push SDK (not served by the registry): a pushed data message.
 */
public class HonorPushDataMsg {
}
