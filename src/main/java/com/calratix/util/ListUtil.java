package com.calratix.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {
	public static List mixList(List paramList) {
		if(null == paramList || paramList.size()<3){
			return paramList;
		}

		int listSize = paramList.size();
		for(int i=0; i<listSize;i++){
			int index = (int)(Math.random()*(double)(listSize-1));
			paramList.add(1, paramList.remove(index));
			paramList.add(index, paramList.remove(0));
		}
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
