/*
 * Pairs a prompt type code with an attached object of any kind.
 */
package com.aldador.aldadorMap;

class MainActivityPrompt{
	int nPromptType;	/*提示类型*/
	Object obj;
}
