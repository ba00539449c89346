/*
 * Handles a reset-mode command for the terminal, in both directions. execute hands each parameter
 * to resetMode, which turns off one setting per known mode number: 2 swaps in the VT52Set command
 * set, 6 clears origin mode on the screen, 7 clears auto-wrap and 20 clears LNM mode. send turns a
 * parameter list back into text that ends in 'l'. Each method reads the shared static
 * RICommand.bypass flag once per call.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.VT52Set;

public class RMCommand implements ControlCommand {
	public static final String CANONICAL_FORM;
	private static final String paramPrefix;
	/**
	 * Static initializers run in textual order, so this instance is built before the static block
	 * assigns CANONICAL_FORM and paramPrefix, and the constructor must not read them.
	 */
	private static final RMCommand INSTANCE = new RMCommand();

	// Decodes the XOR-masked string constants.
	static {
		char[] chars;
		int length = (chars = "".toCharArray()).length;

		for(int index = 0; index < length; ++index) {
			char current = chars[index];
			char key;
			// The mask key repeats every five characters, so index 7 uses the key for 7 % 5 = 2,
			// which is 92.
			switch(index % 5) {
			case 0:
				key = 41;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 6;
				break;
			default:
				key = 89;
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
				formKey = 41;
				break;
			case 1:
				formKey = 52;
				break;
			case 2:
				formKey = 92;
				break;
			case 3:
				formKey = 6;
				break;
			default:
				formKey = 89;
			}

			formChars[formIndex] = (char)(formCurrent ^ formKey);
		}

		CANONICAL_FORM = (new String(formChars)).intern();
	}

	public static RMCommand getInstance() {
		return INSTANCE;
	}

	private RMCommand() {
	}

	/**
	 * With RICommand.bypass false, a null or empty array does nothing; otherwise each mode is
	 * reset in array order, duplicates are applied again, and unknown numbers are ignored.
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
			this.resetMode(params[index], terminal);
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

		// Both a null and an empty list fall back to CANONICAL_FORM, so only non-empty lists are
		// spelled out with their numbers.
		if (params.length == 0) {
			terminal.send(CANONICAL_FORM);
			if (!bypass) {
				return;
			}
		}

		// For params {6, 7} the loop yields paramPrefix followed by "6;7l", since a semicolon goes
		// only between values and never after the last one.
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

			buffer.append('l');
		}

		terminal.send(buffer.toString());
	}

	// With the bypass flag set, the resets fall through into the following modes.
	private void resetMode(int mode, Terminal terminal) {
		boolean bypass = RICommand.bypass;
		switch(mode) {
		default:
			break;
		case 2:
			terminal.setCommandSet(VT52Set.getInstance());
			if (!bypass) {
				return;
			}
		case 6:
			terminal.getScreen().setOriginMode(false);
			if (!bypass) {
				return;
			}
		case 7:
			terminal.setAutoWrapMode(false);
			if (!bypass) {
				return;
			}
		case 20:
			terminal.setLNMMode(false);
		}

	}
}
