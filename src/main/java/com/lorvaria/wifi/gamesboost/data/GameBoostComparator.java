/*
 * Orders game boost entries by open count, highest first, and on equal counts by ascending _id.
 * Counts 5 and 3 put 5 first; equal counts with ids 2 and 7 put 2 first.
 */
package com.lorvaria.wifi.gamesboost.data;

import java.util.Comparator;

public class GameBoostComparator implements Comparator<GameBoostAppInfo> {

    @Override
    public int compare(GameBoostAppInfo o1, GameBoostAppInfo o2) {

        if(o1.getOpenTime() > o2.getOpenTime()){
            return -1;
        }else if(o1.getOpenTime() == o2.getOpenTime()){
            if(o1.get_id() < o2.get_id()){
                return -1;
            }else{
                return 1;
            }
        }else{
            return 1;
        }

    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }
}
