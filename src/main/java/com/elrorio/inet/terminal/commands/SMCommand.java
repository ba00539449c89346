/*
 * Handles a set-mode command for the terminal, in both directions. execute passes each parameter
 * to setMode, which turns on origin mode for 6, auto-wrap for 7 and LNM mode for 20; any other
 * number, 2 among them, has no effect. send turns a parameter list back into text that ends in
 * 'h'. Each method reads the shared static RICommand.bypass flag once per call.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class SMCommand implements ControlCommand {
	public static final String CANONICAL_FORM;
	private static final String paramPrefix;
	/**
	 * Static initializers run in textual order, so this instance exists before the static block
	 * assigns the two strings, and the constructor must not read them.
	 */
	private static final SMCommand INSTANCE = new SMCommand();

	// Decodes the XOR-masked string constants.
	static {
		char[] chars;
		int length = (chars = "".toCharArray()).length;

		for(int index = 0; index < length; ++index) {
			char current = chars[index];
			char key;
			// The key repeats every five characters, so index 6 uses the key for 6 % 5 = 1, which
			// is 11.
			switch(index % 5) {
			case 0:
				key = 52;
				break;
			case 1:
				key = 11;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 30;
				break;
			default:
				key = 78;
			}

			chars[index] = (char)(current ^ key);
		}

		paramPrefix = (new String(chars)).intern();
		char[] formChars;
		int formLength = (formChars = "".toCharArray()).length;

		for(int formIndex = 0; formIndex < formLength; ++formIndex) {
			char formCurrent = formChars[formIndex];
			char formKey;
			switch(formIndex % 5) {
			case 0:
				formKey = 52;
				break;
			case 1:
				formKey = 11;
				break;
			case 2:
				formKey = 54;
				break;
			case 3:
				formKey = 30;
				break;
			default:
				formKey = 78;
			}

			formChars[formIndex] = (char)(formCurrent ^ formKey);
		}

		CANONICAL_FORM = (new String(formChars)).intern();
	}

	public static SMCommand getInstance() {
		return INSTANCE;
	}

	private SMCommand() {
	}

	/**
	 * With RICommand.bypass false, a null or empty array returns at once; each remaining value is
	 * applied in array order, duplicates included.
	 */
	public void execute(int[] params, Terminal terminal) {
		boolean bypass = RICommand.bypass;
		int start;
		if (!bypass) {
			if (params == null) {
				return;
			}
		}

		start = params.length;
		if (!bypass) {
			if (start <= 0) {
				return;
			}

			start = 0;
		}

		int index = start;

		while(index < params.length) {
			this.setMode(params[index], terminal);
			++index;
			if (bypass) {
				break;
			}
		}

	}

	public void send(int[] params, Terminal terminal) {
		boolean bypass = RICommand.bypass;
		if (!bypass) {
			if (params == null) {
				terminal.send(CANONICAL_FORM);
				if (!bypass) {
					return;
				}
			}
		}

		if (params.length == 0) {
			terminal.send(CANONICAL_FORM);
			if (!bypass) {
				return;
			}
		}

		// For params {20} the result is paramPrefix followed by "20h"; null or empty lists send
		// CANONICAL_FORM instead and never reach this point.
		StringBuffer buffer = new StringBuffer(paramPrefix);

		build: {
			for(int index = 0; index < params.length; ++index) {
				buffer.append(params[index]);
				if (bypass) {
					break build;
				}

				if (!bypass && index < params.length - 1) {
					buffer.append(';');
				}

				if (bypass) {
					break;
				}
			}

			buffer.append('h');
		}

		terminal.send(buffer.toString());
	}

	// With the bypass flag set, the settings fall through into the following modes.
	private void setMode(int mode, Terminal terminal) {
		boolean bypass = RICommand.bypass;
		switch(mode) {
		default:
			break;
		case 6:
			terminal.getScreen().setOriginMode(true);
			if (!bypass) {
				return;
			}
		case 7:
			terminal.setAutoWrapMode(true);
			if (!bypass) {
				return;
			}
		case 20:
			terminal.setLNMMode(true);
		}

	}
}
