/*
 * Pairs a list of integer ids for action offers with an integer-to-integer discount map. The
 * no-argument constructor starts both empty.
 */
package cz.mivovik.campcz.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Offers {
	List<Integer> actionOffers;
	HashMap<Integer, Integer> discounts;
		
	public Offers() {
		actionOffers = new ArrayList<Integer>();
		discounts = new HashMap<Integer, Integer>();
	}
	
	/**
	 * Stores the given references as they are, so later changes the caller makes to them show up
	 * here, and null arguments stay null.
	 */
	public Offers(List<Integer> action, HashMap<Integer, Integer> discount) {
		actionOffers = action;
		discounts = discount;		
	}
	
	public List<Integer> getActionOffers() {
		return actionOffers;
	}
	
	public void setActionOffers(List<Integer> actionOffers) {
		this.actionOffers = actionOffers;
	}
	
	public HashMap<Integer, Integer> getDiscounts() {
		return discounts;
	}
	
	public void setDiscounts(HashMap<Integer, Integer> discounts) {
		this.discounts = discounts;
	}		
}
