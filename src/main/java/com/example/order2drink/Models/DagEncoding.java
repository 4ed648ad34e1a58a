/*
 * Reversibly encodes strings character by character, and verifyPassword compares a plain text with
 * the decoded form of a stored one. Encode adds 10 to each character code and halves it, and
 * Decode doubles it and subtracts 10. The marks ',', '.' and '|' and the codes 127 and 125 carry
 * the cases that plain halving cannot.
 */
package com.example.order2drink.Models;

import java.util.ArrayList;

public class DagEncoding {
    public static Boolean verifyPassword(String plainPassword, String encodedPassword){
        return (plainPassword.equals(DeCode(encodedPassword)));
    }

    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    public static String DeCode(String inputstring){
        boolean comma = false;
        boolean period = false;
        ArrayList<Character> charlist = new ArrayList<>();
        for(int x = 0; x < inputstring.toCharArray().length;x++){
            char ch = inputstring.toCharArray()[x];
            byte ascii = (byte)ch;
            // A '~' in the input is copied through unchanged.
            if(ch == '~'){
                charlist.add((char)126);
                continue;
            }else if(ch == '.'){
                // A mark is taken only when none is pending; a second '.' or ',' right after a
                // mark is decoded by the arithmetic below like any other character.
                if(!comma && !period){
                    period = true;
                    continue;
                }
            }else if(ch == ','){
                if(!comma && !period){
                    comma = true;
                    continue;
                }
            }else if(ch == '\0'){
                charlist.add('\0');
                continue;
            }else if(ch == '|'){
                // '|' copies the next character literally; Encode writes digits this way, e.g. '7'
                // as |7.
                x++;
                charlist.add(inputstring.toCharArray()[x]);
                continue;
            }
            // 127 and 125 are the codes Encode writes for 'R' and 'N' in place of their halves, 46
            // and 44.
            if(ascii == 127){
                charlist.add('R');
            }else if(ascii == 125){
                charlist.add('N');
            }else{
                char newchar;
                if(comma){
                    // After ',' the half was rounded down, so it is added back: ',' then '5' (53)
                    // gives (53 + 0.5) × 2 − 10 = 97, which is 'a'.
                    newchar = (char) (byte) ((int) ((((double) ascii) + 0.5) * 2 - 10));
                    comma = false;
                }else if(period){
                    // After '.' the result is one lower: code × 2 − 11.
                    newchar = (char) (byte) ((int) ((((double) ascii) - 0.5) * 2 - 10));
                    period = false;
                }else{
                    // Plain case: '6' (54) gives 54 × 2 − 10 = 98, which is 'b'.
                    newchar = (char) (byte) ((ascii * 2) - 10);
                }
                charlist.add(newchar);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Character character : charlist) {
            sb.append(character);
        }
        return sb.toString();
    }

    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    public static String Encode(String inputstring) {
        ArrayList<Character> charlist = new ArrayList<>();
        for (char ch : inputstring.toCharArray()) {
            // Null characters are dropped rather than encoded.
            if(ch != '\0'){
                double calc = (byte)ch + 10;
                calc /= 2;
                byte asciiValue = (byte)calc;
                if(ch == 'R'){
                    asciiValue = 127;
                }else if(ch == 'N'){
                    asciiValue = 125;
                }else if(ch >= '0' && ch <= '9'){
                    charlist.add('|');
                    charlist.add(ch);
                    continue;
                }
                // An odd code + 10 leaves a half. The mark written before the truncated code tells
                // Decode which way to correct it; for example 'a' (97) gives 53.5, written as ','
                // then code 53.
                if(calc % 1 == 0.5){
                    if(calc < asciiValue){
                        charlist.add('.');
                    }else{
                        charlist.add(',');
                    }
                }
                charlist.add((char) asciiValue);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Character character : charlist) {
            sb.append(character);
        }
        return sb.toString();
    }
}
