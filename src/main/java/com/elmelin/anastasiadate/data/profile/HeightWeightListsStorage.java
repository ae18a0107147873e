/*
 * Both choice lists are built once, in the constructor of the single instance, so every caller
 * shares the same two lists. Each entry pairs the plain number sent to the server with a
 * metric-plus-imperial label.
 */
package com.elmelin.anastasiadate.data.profile;

import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The choices of a man's height (140 to 220 cm) and weight (40 to 150 kg): (value sent, text shown).
 */
public class HeightWeightListsStorage {
    private static final HeightWeightListsStorage INSTANCE = new HeightWeightListsStorage();

    private final List<SerializablePair<String, String>> _manHeightList = new ArrayList<SerializablePair<String, String>>();
    private final List<SerializablePair<String, String>> _manWeightList = new ArrayList<SerializablePair<String, String>>();

    private HeightWeightListsStorage() {
        for (int cm = 140; cm <= 220; cm++) {
            // Inches round to the nearest whole inch before the split into feet. For example, 180
            // / 2.54 = 70.87, which rounds to 71, shown as 180 cm (5'11").
            int inches = Math.round(cm / 2.54f);
            _manHeightList.add(new SerializablePair<String, String>(String.valueOf(cm),
                    String.format(Locale.US, "%d cm (%d'%d\")", cm, inches / 12, inches % 12)));
        }
        for (int kg = 40; kg <= 150; kg++) {
            // Pounds round to the nearest whole pound. For example, 80 × 2.2046 = 176.37, shown as
            // 80 kg (176 lbs).
            _manWeightList.add(new SerializablePair<String, String>(String.valueOf(kg),
                    String.format(Locale.US, "%d kg (%d lbs)", kg, Math.round(kg * 2.2046f))));
        }
    }

    public static HeightWeightListsStorage instance() {
        return INSTANCE;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes it for every other
     * caller.
     */
    public List<SerializablePair<String, String>> manHeightList() {
        return _manHeightList;
    }

    public List<SerializablePair<String, String>> manWeightList() {
        return _manWeightList;
    }
}
