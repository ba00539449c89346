/*
 * Gives do-nothing handlers for the three terminal event kinds and turns each Observable
 * notification into a call to one of them. update checks its arguments, then lets the
 * TerminalEvent choose the matching on*Event method through accept, so subclasses override only
 * the handlers they need.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.util.Observable;

public class TerminalAdapter implements TerminalListener
{
  private static final String[] messages;

  static
  {
    // Builds the two exception messages used by update, XOR-ing characters with a key that repeats
    // every five positions.
    String[] tmp = new String[2];
    char[] chars0 = "".toCharArray();
    int length0 = chars0.length;
    for(int i0 = 0; length0 > i0; i0++) {
    	chars0[i0] = (char)(((int)chars0[i0]) ^
    		((i0 % 5) == 0? 102 : (i0 % 5) == 1? 13 : (i0 % 5) == 2? 76 :
    			(i0 % 5) == 3? 65 : 53)
    	);
    }
    tmp[0] = new String(chars0).intern();
    char[] chars1 = "".toCharArray();
    int length1 = chars1.length;
    for(int i1 = 0; length1 > i1; i1++) {
    	chars1[i1] = (char)(((int)chars1[i1]) ^
    		((i1 % 5) == 0? 102 : (i1 % 5) == 1? 13 : (i1 % 5) == 2? 76 :
    			(i1 % 5) == 3? 65 : 53)
    	);
    }
    tmp[1] = new String(chars1).intern();
    messages = tmp;
  }

  // ---------------------------------------------------- [ TerminalListener ]
  
  public void onExceptionEvent(final ExceptionEvent e) { }
  public void onCellEvent(final CellEvent e) { }
  public void onCommandEvent(final CommandEvent e) { }
  
  public void update(final Observable observable, final Object arg) 
  {
	  // Both the source and the event must be non-null; a null in either throws
	  // NullPointerException before any handler runs.
	  if (observable == null || arg == null)
	  {
		  throw new NullPointerException(messages[1]);
	  }
	  else if (!(arg instanceof TerminalEvent))
	  {
		  // A notification that is not a TerminalEvent is rejected, so this adapter should observe
		  // only sources that send TerminalEvents.
		  throw new IllegalArgumentException(messages[0]);
	  }
	
	  ((TerminalEvent)arg).accept(this);
  }
}
