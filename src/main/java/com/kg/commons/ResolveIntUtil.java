/*
 * Stores up to 31 yes/no flags as bits of one int. compile sets or clears the bit at a given
 * index, and resolve tests it.
 */
package com.kg.commons;

public class ResolveIntUtil {


    
    public static boolean resolve(int state, int permission){
        // Outside these bounds the method returns false instead of throwing. A permission of 0 or
        // above 31, or a negative state, always reads as false.
        if(state >= 0 && permission>0 && permission < 32){
            int bit = 1 << permission; 
            
            // Example: state 6 is binary 110, so permission 2 gives bit 4, and 6 & 4 equals 4,
            // which returns true.
            if((state & bit) == bit){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }
    
    
    public static int compile(int permission, boolean yes,int state) throws Exception{
        int newState = state;
        // Throws before any shifting when permission exceeds 31 or state is negative.
        throwRange(permission, newState);
        int bit = 1 << permission;
        if (yes) {
            newState |= bit;
        } else {
            // Clearing leaves every other bit as it was: state 6 with permission 1 cleared gives
            // 4.
            newState &= ~bit;
        }
        return newState;
    }
    
    public static int compile(int permission , boolean yes) throws Exception{
        
        // Starts from an empty state, so the result has only the requested bit set, or is 0 when
        // yes is false.
        return compile(permission,yes,0);
    }
    
    private static void throwRange(int permission, int state) throws Exception{
        if (permission>31) {
            throw new Exception("permission值应小于32");
        }
        if (state<0) {
            throw new Exception("state值应大于0");
        }
    }
    
    public static void main(String[] args) throws Exception {
        // compile(0, true) sets bit 0 and prints 1.
        System.out.println(compile(0, true));
    }
}
