/*
 * Groups messages into lists keyed by their aNumber, stored in a Hashtable, and keeps each list in
 * arrival order. add files a message under its key and get hands back that key's list. The limits
 * and the second list are only set by the constructor.
 */
package DravaNia;

import java.util.ArrayList;
import java.util.Hashtable;

public class himMessagesStack {
	private Hashtable CHECKED_IN_STACK;
	private ArrayList CHECKED_OUT_STACK;
	
	private int CHECKED_IN_STACK_LIMIT;
	private int CHECKED_OUT_STACK_LIMIT;
	
	public himMessagesStack(int CHECKED_IN_STACK_LIMIT,int CHECKED_OUT_STACK_LIMIT){
		this.CHECKED_IN_STACK_LIMIT = CHECKED_IN_STACK_LIMIT;
		this.CHECKED_OUT_STACK_LIMIT = CHECKED_OUT_STACK_LIMIT;
		this.CHECKED_IN_STACK = new Hashtable();
		this.CHECKED_OUT_STACK = new ArrayList();
	}
	
	public void add(himMessage message){
		// The first message for a number creates its list and later ones append to it. A null
		// aNumber makes Hashtable throw NullPointerException.
		if (this.CHECKED_IN_STACK.get(message.getaNumber()) == null){
			ArrayList tmpArrayList = new ArrayList();
			tmpArrayList.add(message);
			this.CHECKED_IN_STACK.put(message.getaNumber(), tmpArrayList);
		}else{
			((ArrayList)this.CHECKED_IN_STACK.get(message.getaNumber())).add(message);
		}
		
		
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 * Returns null when no message was added for that number.
	 */
	public ArrayList get(String aNumber){
		if (this.CHECKED_IN_STACK.get(aNumber) != null)
			return ((ArrayList)this.CHECKED_IN_STACK.get(aNumber));
		
		return null;
	}
	
	public synchronized void flush(){
		
	}
}
