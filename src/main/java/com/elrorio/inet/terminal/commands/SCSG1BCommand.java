/*
 * Makes the USAscii set the terminal's G1 character set and emits the matching fixed sequence.
 * Both directions ignore their params, even null, and callers share the one instance returned by
 * getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

public class SCSG1BCommand implements ControlCommand {
	public static final String CANONICAL_FORM;
	private static final SCSG1BCommand INSTANCE = new SCSG1BCommand();

	// Decodes the XOR-masked string constant.
	static {
		char[] chars;
		int length = (chars = "".toCharArray()).length;

		for(int index = 0; index < length; ++index) {
			char current = chars[index];
			char key;
			// The key cycles through five values by index % 5, so index 5 wraps back to key 120.
			switch(index % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 115;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 88;
			}

			chars[index] = (char)(current ^ key);
		}

		CANONICAL_FORM = (new String(chars)).intern();
	}

	public static SCSG1BCommand getInstance() {
		return INSTANCE;
	}

	private SCSG1BCommand() {
	}

	public void execute(int[] params, Terminal terminal) {
		terminal.setG1(USAscii.getInstance());
	}

	public void send(int[] params, Terminal terminal) {
		terminal.send(CANONICAL_FORM);
	}
}
