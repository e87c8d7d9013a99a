/*
 * Prints how many whitespace-separated pieces a fixed string splits into, then the first piece.
 */
package com.test;

public class Main {
    public static void main(String[] arg){
    	String tmp="收到没阿斯顿发生打发斯蒂芬阿斯顿发水|电费阿斯顿发水电费。";
    	String[] list=tmp.split("\\s");
    	System.out.println(list.length);
    	System.out.println(list[0]);
    }
}
