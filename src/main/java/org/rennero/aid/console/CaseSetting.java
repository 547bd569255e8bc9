package org.rennero.aid.console;

enum CaseSetting {
    
    SENSITIVE,
    IGNORE;
    
    boolean isCaseIgnore() {
        return this == IGNORE;
    }
    
    /**
     * Lower-cases the string when case is ignored; otherwise returns it unchanged.
     */
    String setCaseSensitivity( String in) {
        
        // Any value other than SENSITIVE lower-cases, so IGNORE is the only folding case; a null
        // input is returned as is.
        if (in != null && this != SENSITIVE) {
            return in.toLowerCase(); 
        }
        return in;
    }
    
    /**
     * Lower-cases each string when case is ignored; otherwise returns the array unchanged.
     */
    String[] setCaseSensitivity( String...in) {
        
        // A null array is returned as is; a null element inside a non-null array would throw on
        // toLowerCase.
        if (in != null && this != SENSITIVE) {
            final int lenInArr = in.length;
            // A new array is built so the caller's array is left untouched.
            final String[] out = new String[lenInArr];
            
            for (int i = 0; i < lenInArr; i++) {                
                out[i] = in[i].toLowerCase(); 
            }
            return out;    
        }
        return in;
    }
    
}
