package com.elmelin.anastasiadate.utils;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    /** The values of an int array resource as a list, in order. */
    public static List<Integer> listFromArray(int[] array) {
        List<Integer> list = new ArrayList<Integer>(array.length);
        for (int value : array) {
            list.add(value);
        }
        return list;
    }
}
