package com.pridanix.client.util;

import com.pridanix.client.entity.Entity;

public class QuickSortEntitiesByDistance {
	/**
	 * Sorts items[lowerIndex..higherIndex], both ends inclusive, ascending by compareTo; not
	 * stable. The range must hold at least one item, because the pivot is read before any bounds
	 * check.
	 */
	public static void quickSort(Entity[] items, int lowerIndex, int higherIndex) {
		  
	    int i = lowerIndex;
	    int j = higherIndex;
	    // calculate pivot number, taking pivot as middle index number
	    Entity pivot = items[lowerIndex+(higherIndex-lowerIndex)/2];
	    // Divide into two arrays
	    while (i <= j) {
	        /**
	         * In each iteration, we will identify a number from left side which 
	         * is greater then the pivot value, and also we will identify a number 
	         * from right side which is less then the pivot value. Once the search 
	         * is done, then we exchange both numbers.
	         */
	        while (items[i].compareTo(pivot)<0) {
	            // The pivot itself stops both scans, so i and j stay inside the range without a
	            // bounds test.
	            i++;
	        }
	        while (items[j].compareTo(pivot)>0) {
	            j--;
	        }
	        if (i <= j) {
	        	Entity temp = items[i];
	        	items[i] = items[j];
	        	items[j] = temp;
	            //move index to next position on both sides
	            i++;
	            j--;
	        }
	    }
	    // call quickSort() method recursively
	    if (lowerIndex < j)
	        quickSort(items, lowerIndex, j);
	    if (i < higherIndex)
	        quickSort(items, i, higherIndex);
	}
	
}
