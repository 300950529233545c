/*
 * Single-method callback that takes an int type code and an OmMsg.
 */
package com.aldador.aldadorMap;

interface OmTypeListener {
	public void OmTypeCallback(int OmType,OmMsg OmCmd);
}
