/*
 * Makes the SpecialGraphic set the terminal's G1 character set and emits the matching fixed
 * sequence. Both directions ignore their params, even null, and callers share the one instance
 * returned by getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class SCSG10Command implements ControlCommand {
	public static final String CANONICAL_FORM;
	private static final SCSG10Command INSTANCE = new SCSG10Command();

	// Decodes the XOR-masked string constant.
	static {
		char[] chars;
		int length = (chars = "".toCharArray()).length;

		for(int index = 0; index < length; ++index) {
			char current = chars[index];
			char key;
			// The key cycles through five values by index % 5, so index 5 wraps back to key 60.
			switch(index % 5) {
			case 0:
				key = 60;
				break;
			case 1:
				key = 19;
				break;
			case 2:
				key = 46;
				break;
			case 3:
				key = 87;
				break;
			default:
				key = 110;
			}

			chars[index] = (char)(current ^ key);
		}

		CANONICAL_FORM = (new String(chars)).intern();
	}

	public static SCSG10Command getInstance() {
		return INSTANCE;
	}

	private SCSG10Command() {
	}

	public void execute(int[] params, Terminal terminal) {
		terminal.setG1(SpecialGraphic.getInstance());
	}

	public void send(int[] params, Terminal terminal) {
		terminal.send(CANONICAL_FORM);
	}
}
