/*
 * Emulates a character terminal over a Telnet connection by turning each received character into
 * either a screen write or a command. Data arrives through the TelnetListener callbacks and flows
 * one char at a time through processInput. Control characters are dispatched at once, characters
 * inside an open control sequence are buffered until the sequence is complete, and everything else
 * is encoded with the active character set and written to the cell under the cursor. Commands come
 * from the current CommandSet and receive this terminal, so they act on its screen, modes and
 * character sets. Option replies go back through the same Telnet object, and observers hear of
 * commands, cell writes and I/O failures.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.telnet.DoOptionEvent;
import com.elrorio.inet.telnet.DoSubOptionEvent;
import com.elrorio.inet.telnet.DontOptionEvent;
import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetConnectedEvent;
import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.telnet.TelnetDisconnectedEvent;
import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetListener;
import com.elrorio.inet.telnet.TelnetOption;
import com.elrorio.inet.telnet.WillOptionEvent;
import com.elrorio.inet.telnet.WontOptionEvent;
import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.io.IOException;
import java.util.Observable;

public class Terminal extends Observable implements TelnetListener {

   public static final String DEFAULT_NAME;

   /**
    * Buffers the characters of a control sequence; processInput sends characters here whenever it
    * reports a sequence in progress.
    */
   private final ControlSequence controlSequence = new ControlSequence();
   private String terminalName;
   private Telnet telnet;
   private Screen screen;
   private CommandSet commandSet = VT100Set.getInstance();
   private CellAttributes cellAttributes = CellAttributes.getInstance();
   private CharacterSet g0 = USAscii.getInstance();
   private CharacterSet g1 = SpecialGraphic.getInstance();
   /**
    * Starts as the same object as g0; setG0 and setG1 do not change it, so selecting a replaced
    * set needs setCharSet.
    */
   private CharacterSet charSet = g0;
   private boolean autoWrapMode = false;
   private boolean lnmMode = true;
   /**
    * Holds the last exception caught by send, sendTerminalType or sendWindowSize; each failure
    * overwrites it and nothing here clears it.
    */
   private Exception exception = null;
   /**
    * True after a character was written while the cursor sat on screen.getMaxCol(); printChar uses
    * it to wrap on the next character, and executeCommand clears it when a command moves the
    * cursor.
    */
   private boolean lastColumnFilled = false;

   public static int state;
   private static final String[] messages;

  static {
    // Builds DEFAULT_NAME and the nine exception messages, each by XOR-ing its characters with a
    // key that repeats every five positions.
    String[] tmp = new String[9];
    char[] charsName = "".toCharArray();
    int lengthName = charsName.length;
    for (int iName = 0; lengthName > iName; iName++) {
        charsName[iName] = (char) (((int) charsName[iName]) ^
          ((iName % 5) == 0? 58 : (iName % 5) == 1? 120 : (iName % 5) == 2? 6 :
            (iName % 5) == 3? 46 : 28)
        );
    }
    DEFAULT_NAME = new String(charsName).intern();
    char[] chars0 = "".toCharArray();
    int length0 = chars0.length;
    for (int i0 = 0; length0 > i0; i0++) {
        chars0[i0] = (char) (((int) chars0[i0]) ^
          ((i0 % 5) == 0? 58 : (i0 % 5) == 1? 120 : (i0 % 5) == 2? 6 :
            (i0 % 5) == 3? 46 : 28)
        );
    }
    tmp[0] = new String(chars0).intern();
    char[] chars1 = "".toCharArray();
    int length1 = chars1.length;
    for (int i1 = 0; length1 > i1; i1++) {
        chars1[i1] = (char) (((int) chars1[i1]) ^
          ((i1 % 5) == 0? 58 : (i1 % 5) == 1? 120 : (i1 % 5) == 2? 6 :
            (i1 % 5) == 3? 46 : 28)
        );
    }
    tmp[1] = new String(chars1).intern();
    char[] chars2 = "".toCharArray();
    int length2 = chars2.length;
    for (int i2 = 0; length2 > i2; i2++) {
        chars2[i2] = (char) (((int) chars2[i2]) ^
          ((i2 % 5) == 0? 58 : (i2 % 5) == 1? 120 : (i2 % 5) == 2? 6 :
            (i2 % 5) == 3? 46 : 28)
        );
    }
    tmp[2] = new String(chars2).intern();
    char[] chars3 = "".toCharArray();
    int length3 = chars3.length;
    for (int i3 = 0; length3 > i3; i3++) {
        chars3[i3] = (char) (((int) chars3[i3]) ^
          ((i3 % 5) == 0? 58 : (i3 % 5) == 1? 120 : (i3 % 5) == 2? 6 :
            (i3 % 5) == 3? 46 : 28)
        );
    }
    tmp[3] = new String(chars3).intern();
    char[] chars4 = "".toCharArray();
    int length4 = chars4.length;
    for (int i4 = 0; length4 > i4; i4++) {
        chars4[i4] = (char) (((int) chars4[i4]) ^
          ((i4 % 5) == 0? 58 : (i4 % 5) == 1? 120 : (i4 % 5) == 2? 6 :
            (i4 % 5) == 3? 46 : 28)
        );
    }
    tmp[4] = new String(chars4).intern();
    char[] chars5 = "".toCharArray();
    int length5 = chars5.length;
    for (int i5 = 0; length5 > i5; i5++) {
        chars5[i5] = (char) (((int) chars5[i5]) ^
          ((i5 % 5) == 0? 58 : (i5 % 5) == 1? 120 : (i5 % 5) == 2? 6 :
            (i5 % 5) == 3? 46 : 28)
        );
    }
    tmp[5] = new String(chars5).intern();
    char[] chars6 = "".toCharArray();
    int length6 = chars6.length;
    for (int i6 = 0; length6 > i6; i6++) {
        chars6[i6] = (char) (((int) chars6[i6]) ^
          ((i6 % 5) == 0? 58 : (i6 % 5) == 1? 120 : (i6 % 5) == 2? 6 :
            (i6 % 5) == 3? 46 : 28)
        );
    }
    tmp[6] = new String(chars6).intern();
    char[] chars7 = "".toCharArray();
    int length7 = chars7.length;
    for (int i7 = 0; length7 > i7; i7++) {
        chars7[i7] = (char) (((int) chars7[i7]) ^
          ((i7 % 5) == 0? 58 : (i7 % 5) == 1? 120 : (i7 % 5) == 2? 6 :
            (i7 % 5) == 3? 46 : 28)
        );
    }
    tmp[7] = new String(chars7).intern();
    char[] chars8 = "".toCharArray();
    int length8 = chars8.length;
    for (int i8 = 0; length8 > i8; i8++) {
        chars8[i8] = (char) (((int) chars8[i8]) ^
          ((i8 % 5) == 0? 58 : (i8 % 5) == 1? 120 : (i8 % 5) == 2? 6 :
            (i8 % 5) == 3? 46 : 28)
        );
    }
    tmp[8] = new String(chars8).intern();
    messages = tmp;
  }


   public Terminal(final String host, final int port) {
      // Ends up with 24 rows, 80 columns and 500 lines of history through the history constructor.
      this(host, port, 500);
   }

   public Terminal(final String host, final int port, final int rows, final int cols) {
      // Keeps the default terminal name and the 500-line history for the given size.
      this(DEFAULT_NAME, host, port, rows, cols, 500);
   }

   public Terminal(final String host, final int port, final int history) {      
      this(DEFAULT_NAME, host, port, 24, 80, history);
   }

   public Terminal(final String name, final String host, final int port, final int rows, final int cols, final int history) 
   {
      // The Telnet link and Screen are created only while state is 0; the name is kept because it
      // is sent as the terminal type during subnegotiation.
      if (state == 0)
      {
         if (name == null)
         {
            throw new NullPointerException(messages[2]);
         }

         terminalName = name;
         // Creating the Telnet object does not open the link; the caller must call connect() after
         // construction.
         telnet = new Telnet(host, port);
         telnet.addTelnetListener(this);
         // getMaxCol and getMaxRow of this Screen are what sendWindowSize later reports to the
         // server.
         screen = new Screen(rows, cols, history);
      }
   }

   public void connect() throws TelnetException {
      telnet.connect();
   }

   public void disconnect() {
      telnet.disconnect();
   }

   public Screen getScreen() {
      return screen;
   }

   public Screen getScreenCopy() {
      // Builds a separate Screen object through Screen's copy constructor, whereas getScreen
      // returns the object that printChar and commands keep changing.
      return new Screen(screen);
   }

   public Exception getException() {
      return exception;
   }

   public CharacterSet getG0() {
      return g0;
   }

   public void setG0(final CharacterSet g0) {
      if (g0 == null)
      {
         throw new NullPointerException(messages[0]);
      }

      this.g0 = g0;
   }

   public CharacterSet getG1() {
      return g1;
   }

   public void setG1(final CharacterSet g1) {
      if (g1 == null)
      {
         throw new NullPointerException(messages[6]);
      }

      this.g1 = g1;
   }

   public CharacterSet getCharSet() {
      return charSet;
   }

   public void setCharSet(final CharacterSet charSet) {
      if (charSet == null)
      {
         throw new NullPointerException(messages[3]);
      }

      this.charSet = charSet;
   }

   public boolean isAutoWrapMode() {
      return autoWrapMode;
   }

   public void setAutoWrapMode(final boolean wrap) {
      autoWrapMode = wrap;
   }

   public boolean isLNMMode() {
      return lnmMode;
   }

   public void setLNMMode(final boolean enable) {
      lnmMode = enable;
   }

   public CommandSet getCommandSet() {
      return commandSet;
   }

   public void setCommandSet(final CommandSet commandSet) {
      if (commandSet == null)
      {
         throw new NullPointerException(messages[1]);
      }

      this.commandSet = commandSet;
   }

   public void send(final String sequence) {
      if (sequence == null)
      {
         throw new NullPointerException(messages[8]);
      }

      try
      {
         // String.getBytes uses the platform default charset, so a non-ASCII character may become
         // several bytes. Failures are not thrown; they are stored in exception and reported to
         // observers as an ExceptionEvent.
         telnet.getOutputStream().write(sequence.getBytes());
      } 
      catch (Exception e)
      {
         exception = e;
         fireTerminalEvent(new ExceptionEvent(e));
      }
   }

   public void send(final char ch) {
      try
      {
         // OutputStream.write(int) sends only the low eight bits, so a char above 255 loses its
         // high byte.
         telnet.getOutputStream().write(ch);
      } 
      catch (Exception e)
      {
         exception = e;
         fireTerminalEvent(new ExceptionEvent(e));
      }
   }

   public void newSequence() {
      controlSequence.startNew();
   }

   public void breakSequence() {
      controlSequence.reset();
   }

   public CellAttributes getCellAttributes() {
      return cellAttributes;
   }

   public void setCellAttributes(final CellAttributes attributes) {
      if (attributes == null)
      {
         throw new NullPointerException(messages[7]);
      }

      cellAttributes = attributes;
   }

   // --------------------------------------------------------- [ telnet events ]

   public void connected(final TelnetConnectedEvent event) {
   }

   public void disconnected(final TelnetDisconnectedEvent event) {
   }

   public void doOption(final DoOptionEvent event) {
      if (state == 0)
      {
         final TelnetOption option = event.getOption();

         // Agrees with WILL to perform echo, window size and terminal type on this side; every
         // other option is refused with WONT.
         switch (option.getOptionCode()) {
         	case 1: // echo
         		setLocalOption(option, true);
         		break;
         	case 31: // window size
         		setLocalOption(option, true);
         		// The size goes out right after agreeing, without waiting for the server to
         		// request it by subnegotiation.
         		sendWindowSize();
         		break;
         	case 24: // terminal type
         		setLocalOption(option, true);
         		break;
         	default:
         		telnet.sendWontOption(option);
         		break;
         }
      }
   }

   public void dontOption(final DontOptionEvent event) {
      if (state == 0)
      {
         final TelnetOption option = event.getOption();

         // Both branches end in WONT: echo through setLocalOption(false), anything else directly.
         switch (option.getOptionCode()) {
         	case 1: // echo
         		setLocalOption(option, false);
         		break;
         	default:
         		telnet.sendWontOption(option);
         		break;
         }
      }
   }

   public void willOption(final WillOptionEvent event) {
      if (state == 0)
      {
         final TelnetOption option = event.getOption();

         // Asks the server with DO to perform echo and suppress go-ahead; any other offered option
         // is declined with DONT.
         switch (option.getOptionCode()) {
         	case 1: // echo
         		setRemoteOption(option, true);
         		break;
         	case 3: // suppress go-ahead
         		setRemoteOption(option, true);
         		break;
         	default:
         		telnet.sendDontOption(option);
         		break;
         }
      }
   }

   public void wontOption(final WontOptionEvent event) {
      if (state == 0)
      {
         final TelnetOption option = event.getOption();

         // Every case answers DONT, acknowledging that the server has stopped or refused the
         // option.
         switch (option.getOptionCode()) 
         {
         	case 1: // echo
         		setRemoteOption(option, false);
         		break;
         	case 3: // suppress go-ahead
         		setRemoteOption(option, false);
         		break;
         	default:
         		telnet.sendDontOption(option);
         		break;
         }
      }
   }

   public void doSubOption(final DoSubOptionEvent event)
   {
      if (state == 0)
      {
         final TelnetOption option = event.getOption();

         // Answers server requests for the terminal type and the window size; subnegotiations for
         // any other option get no reply.
         switch (option.getOptionCode()) 
         {
            case 24: // terminal type
               sendTerminalType();
               break;
            case 31: // window size
               sendWindowSize();
               break;
         }
      }
   }

   public void dataReceived(final TelnetDataReceivedEvent event) {
      if (state == 0)
      {
         if (event == null)
         {
            throw new NullPointerException(messages[4]);
         }

         final String data = event.getData();
         if (data == null)
         {
            throw new NullPointerException(messages[5]);
         }
         // Characters are handled in arrival order, since each may change the cursor, the sequence
         // buffer or the character set used for the next one.
         for (int i = 0, length = data.length(); i < length; i++) 
         {
            processInput(data.charAt(i));
         }
      }
   }

   // ------------------------------------------------------ [ private methods ]

   private void processInput(final char ch) {
      if (state == 0)
      {
         // The control check comes first, so a control character that arrives in the middle of a
         // sequence is executed on its own and is not appended to that sequence.
         if (commandSet.isControlChar(ch)) 
         {
            dispatchCommand(charToString(ch), null); // single control characters are commands on their own
         } else if (controlSequence.inProgress()) 
         {
            appendToSequence(ch);
         } else 
         {
            // Anything that is neither a control character nor part of a sequence is printed as
            // text.
            printChar(ch);
         }
      }
   }

   private void appendToSequence(final char ch) {
      // The character is appended before the state check, so it is buffered even when state is not
      // 0.
      controlSequence.append(ch);
      if (state == 0)
      {
         if (controlSequence.isComplete()) 
         {
            // A finished sequence is dispatched by its canonical form together with its parsed
            // numeric parameters, whereas single control characters go out with null parameters.
            dispatchCommand(controlSequence.getCanonicalForm(),
                controlSequence.getParameters());
         }
      }
   }

   private void dispatchCommand(final String command, final int[] params) {
      // The command string also serves as the event value.
      executeCommand(command, command, params);
   }

   private void executeCommand(final String command, final String value, final int[] params) {
      // Observers get the CommandEvent before the command runs, so they see the state prior to its
      // effect.
      setChanged();
      notifyObservers(new CommandEvent(command, value));
      final Screen.Cursor cursor = screen.getCursor();
      // The position is recorded so that a cursor move made by the command can be detected
      // afterward.
      final int row = cursor.row(), col = cursor.column();
      commandSet.getCommand(command).execute(params, this);
      // Any cursor move cancels a pending wrap; for example, a cursor-left command after a write
      // at the last column clears lastColumnFilled, so the next printed character does not trigger
      // the scroll in printChar.
      if (cursor.row() != row || cursor.column() != col)
      {
         lastColumnFilled = false;
      }
   }

   private String charToString(final char ch) {
      return String.valueOf(ch);
   }

   private void printChar(final char ch) {
      Screen.Cursor cursor = screen.getCursor();
      if (state == 0)
      {
         // Deferred wrap: the scroll happens only when auto-wrap is on, the previous write was at
         // the last column, and the cursor is still at getMaxCol() when the next character
         // arrives; then the screen scrolls up and the cursor moves home before writing. With
         // auto-wrap off the character goes into the cell under the cursor.
         if (autoWrapMode && lastColumnFilled && cursor.column() == screen.getMaxCol())
         {
            cursor.scrollUp();
            cursor.moveHome();
         }

         final Cell cell = cursor.getCell();
         // The value is mapped through the active charSet, so the same input char can appear
         // differently depending on which CharacterSet is selected.
         cell.setValue(charSet.encode(ch));
         // Every written cell gets the terminal's current attributes, which commands may change
         // between characters.
         cell.setAttributes(cellAttributes);

         final int row = cursor.row(), col = cursor.column();
         cursor.moveRight(1);
         // Uses the column from before moveRight; for example, if getMaxCol() returns 79, a write
         // at column 79 sets the flag and a write at column 78 clears it.
         lastColumnFilled = col == screen.getMaxCol();
         // The event carries the position actually written, captured before the cursor moved.
         fireTerminalEvent(new CellEvent(row, col));
      }
   }

   private void fireTerminalEvent(final TerminalEvent event) {
      // Observable skips notification unless setChanged was called first.
      setChanged();
      notifyObservers(event);
   }

   // ----------------------------------------------------- [ telnet options ]

   private void setRemoteOption(final TelnetOption option, final boolean enable) {
      if (state == 0)
      {
         // DO and DONT ask the server to start or stop an option; setLocalOption answers for this
         // side with WILL and WONT.
         if(enable)
         {
            telnet.sendDoOption(option);
         } else 
         {
            telnet.sendDontOption(option);
         }
      }
   }

   private void setLocalOption(final TelnetOption option, final boolean enable) {
      if (state == 0)
      {
         if(enable) 
         {
            telnet.sendWillOption(option);
         } else 
         {
            telnet.sendWontOption(option);
         }
      }
   }

   private void sendTerminalType() {
      try 
      {
         // Frames the reply as SB (250) for option 24, the IS byte 0, the terminal name in the
         // platform charset, and SE (240).
         telnet.sendCommand(250, 24);
         telnet.getOutputStream().write(0);
         telnet.getOutputStream().write(terminalName.getBytes());
         telnet.sendCommand(240);
      } catch (IOException e) {
         exception = e;
         fireTerminalEvent(new ExceptionEvent(e));
      }
   }

   private void sendWindowSize() {
      try 
      {
         // The body is the width and then the height, each as two big-endian bytes; if getMaxCol
         // returns 80 and getMaxRow returns 24, the bytes are 0, 80, 0, 24.
         telnet.sendCommand(250, 31);
         telnet.getOutputStream().write(toTwoBytes(screen.getMaxCol()));
         telnet.getOutputStream().write(toTwoBytes(screen.getMaxRow()));
         telnet.sendCommand(240);
      } catch (IOException e) {
         exception = e;
         fireTerminalEvent(new ExceptionEvent(e));
      }
   }

   private byte[] toTwoBytes(final int value) {
      final byte[] bytes = new byte[2];
      // For example, 300 becomes 1 and 44 (1 × 256 + 44); only the low 16 bits of value are kept.
      bytes[0] = (byte) (value >> 8);  // high byte
      bytes[1] = (byte) (value);       // low byte
      return bytes;
   }
}
