/*
 * Makes the USAscii set the terminal's G0 character set and emits the matching fixed sequence.
 * Both directions ignore their params, even null, and callers share the one instance returned by
 * getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

public class SCSG0BCommand implements ControlCommand {
	public static final String CANONICAL_FORM;
	private static final SCSG0BCommand INSTANCE = new SCSG0BCommand();

	// Decodes the XOR-masked string constant.
	static {
		char[] chars;
		int length = (chars = "".toCharArray()).length;

		for(int index = 0; index < length; ++index) {
			char current = chars[index];
			char key;
			// The key cycles through five values by index % 5, so index 5 wraps back to key 24.
			switch(index % 5) {
			case 0:
				key = 24;
				break;
			case 1:
				key = 82;
				break;
			case 2:
				key = 102;
				break;
			case 3:
				key = 44;
				break;
			default:
				key = 94;
			}

			chars[index] = (char)(current ^ key);
		}

		CANONICAL_FORM = (new String(chars)).intern();
	}

	public static SCSG0BCommand getInstance() {
		return INSTANCE;
	}

	private SCSG0BCommand() {
	}

	public void execute(int[] params, Terminal terminal) {
		terminal.setG0(USAscii.getInstance());
	}

	public void send(int[] params, Terminal terminal) {
		terminal.send(CANONICAL_FORM);
	}
}
