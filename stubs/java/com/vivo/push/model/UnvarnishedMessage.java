package com.vivo.push.model;

/**
 * Stand-in for the Vivo push SDK (not served by the registry): a pass-through message.
 */
public class UnvarnishedMessage {
}
