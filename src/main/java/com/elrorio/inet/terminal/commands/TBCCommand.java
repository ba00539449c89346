/*
 * Handles a tab-clear command for the terminal, in both directions. execute hands each parameter
 * to clearTabStop, which clears the tab stop on the cell under the screen cursor for 0 and every
 * tab stop on the screen for 3, while other values do nothing. A null or empty list counts as a
 * single 0. send turns a parameter list back into text that ends in 'g', and it reads the shared
 * static RICommand.bypass flag as execute does.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class TBCCommand implements ControlCommand {
	public static final String CANONICAL_FORM;
	private static final String paramPrefix;
	/**
	 * This instance is built before the static block assigns the two strings, because static
	 * initializers run in textual order.
	 */
	private static final TBCCommand INSTANCE = new TBCCommand();

	// Decodes the XOR-masked string constants.
	static {
		char[] chars;
		int length = (chars = "".toCharArray()).length;

		for(int index = 0; index < length; ++index) {
			char current = chars[index];
			char key;
			// The key repeats every five characters, so index 9 falls to the default case and uses
			// key 43.
			switch(index % 5) {
			case 0:
				key = 48;
				break;
			case 1:
				key = 7;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 43;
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
				formKey = 48;
				break;
			case 1:
				formKey = 7;
				break;
			case 2:
				formKey = 92;
				break;
			case 3:
				formKey = 2;
				break;
			default:
				formKey = 43;
			}

			formChars[formIndex] = (char)(formCurrent ^ formKey);
		}

		CANONICAL_FORM = (new String(formChars)).intern();
	}

	public static TBCCommand getInstance() {
		return INSTANCE;
	}

	private TBCCommand() {
	}

	/**
	 * Unlike the mode commands, a missing or empty list is not ignored here: it still clears the
	 * tab stop at the cursor.
	 */
	public void execute(int[] params, Terminal terminal) {
		boolean bypass = RICommand.bypass;
		int start;
		if (!bypass) {
			if (params == null) {
				this.clearTabStop(0, terminal);
				if (!bypass) {
					return;
				}
			}
		}

		start = params.length;
		if (!bypass) {
			if (start == 0) {
				this.clearTabStop(0, terminal);
				if (!bypass) {
					return;
				}
			}

			start = 0;
		}

		int index = start;

		// Values are handled in array order, so {0, 3} first clears the cursor's tab stop and then
		// clears them all.
		while(index < params.length) {
			this.clearTabStop(params[index], terminal);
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

		// For params {0, 3} this builds paramPrefix followed by "0;3g", with a semicolon only
		// between values.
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

			buffer.append('g');
		}

		terminal.send(buffer.toString());
	}

	// 0 clears the tab stop at the cursor, 3 clears all tab stops.
	private void clearTabStop(int type, Terminal terminal) {
		boolean bypass = RICommand.bypass;
		switch(type) {
		default:
			break;
		case 0:
			terminal.getScreen().getCursor().getCell().setTabstop(false);
			if (!bypass) {
				return;
			}
		case 3:
			terminal.getScreen().clearTabs();
		}

	}
}
