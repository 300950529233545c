/*
 * Empty abstract class that declares no members.
 */
package com.aldador.aldadorMap;

 abstract class VcLogin3rdAuthReply
{
}
