package com.galberio.venddroid.core;

import android.view.View;

/**
 * 
 * 	OnOffSwitch implements on/off logic and does any action on onClick or changeState.
 */
 public class OnOffSwitch implements View.OnClickListener {
    
	/**
	 * Interface for doing some action on onOffSwitch change.
	 */
	public interface OnChangeAction{
    	/**
    	 * Receives the state after it has changed.
    	 */
    	void change(boolean checked);
    }

	
	
	
    private boolean state;
    private OnChangeAction action;
    
    /**
     * 
     * @param initialState initial state of the switch
     * @param action action to do while switch changes state
     */
    public OnOffSwitch(boolean initialState, OnChangeAction action){
    	state = initialState;
    	this.action = action;
    }
    
    @Override
    public void onClick(View view) {
        changeState();
    }
    
    /**
     * 
     * change state of switch. <br>
     * Also (invokes action.change)
     * 
     * @return new state of switch
     */
    public boolean changeState(){
    	// The state flips before the action runs, so the action sees the new value.
    	state = !state;
    	invokeAction();
    	return state;
    }
    
    /**
     *  get current state of switch
     * @return true if state is on, false otherwise
     */
    public boolean getState(){
    	return state;
    }
    
    /**
     * invoke action's change method, but does not change state <br>
     */
    public void invokeAction(){
			// A null action is allowed; the switch then only toggles.
			if (action != null) {
				action.change(state);
			}
    }
    
}
