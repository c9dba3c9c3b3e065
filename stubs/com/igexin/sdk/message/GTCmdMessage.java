// Stand-in for the Getui push SDK (not served by a registry): a command result; this stand-in
// runs no commands, so it never makes one.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
