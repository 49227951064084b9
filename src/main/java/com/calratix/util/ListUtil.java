/*
 * Shuffles a list in place and returns the same list; main prints a shuffled list of 0 to 14.
 */
package com.calratix.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUtil {
	public static List mixList(List paramList) {
		// Null and lists of fewer than three elements come back unshuffled.
		if(null == paramList || paramList.size()<3){
			return paramList;
		}

		Collections.shuffle(paramList);
		return paramList;
	}

	public static void main(String args[]) throws Exception{
		ListUtil test = new ListUtil();
		test.test();
	}

	public void test() {
		List testList = new ArrayList();
		for(int i=0; i<15; i++){
			testList.add(i);
		}

		int j=0;
		for(Object test : mixList(testList)){
			System.out.println("test >>>>>>>>>>>>>>> "+j+",,,"+test.toString());
		}
	}
}
