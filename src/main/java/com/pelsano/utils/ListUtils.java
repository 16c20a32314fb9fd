/*
 * Returns the maps found in only one of the two lists, compared with Map equals and hashCode. The
 * longer list (list1 on a tie) is indexed in a HashMap. Unmatched entries of the shorter list come
 * first, in their original order.
 */
package com.pelsano.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {
  public static List<Map<String,Object>> getDiffrent5(List<Map<String,Object>> list1,List<Map<String,Object>> list2) { 	long st=System.nanoTime(); 
  List<Map<String,Object>> diff=new ArrayList<Map<String,Object>>(); List<Map<String,Object>> maxList=list1;
   List<Map<String,Object>> minList=list2;
    if(list2.size()>list1.size()){	
    	maxList=list2;
    		minList=list1;}
    	Map<Map<String,Object>,Integer> map=new HashMap<Map<String,Object>,Integer>(maxList.size());	
    	for(Map<String,Object> m:maxList){	map.put(m,1);	
    	}	
    	for(Map<String,Object> m:minList){	
    		if(map.get(m)!=null){		
    			map.put(m,2);			
    			continue;		
    			}		
    		diff.add(m);	}	
    	// For example, list1 [A,B,C] and list2 [B,D] give D first, then A and C in HashMap order;
    	// repeats in the longer list are reported once.
    	for(Map.Entry<Map<String,Object>,Integer> entry:map.entrySet()){	
    		if(entry.getValue()==1){		
    			diff.add(entry.getKey());	}	
    		}	
    	return diff;
   }
}
