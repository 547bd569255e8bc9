/*
 * Holds the match conditions for one comparison in an EnumSet that starts empty, so each condition
 * is off until added; adding a condition twice or removing an absent one changes nothing.
 */
package org.rennero.aid.console;

import java.util.EnumSet;

/**
 * Maintains a set match conditions.
 */
class MatchConditionSet
{
    // initialised as an empty set in the constructor
    EnumSet<MatchConditions> set2MatchAgainst = null;
    
    MatchConditionSet()
    {
        set2MatchAgainst = EnumSet.noneOf(MatchConditions.class); 
    }
        
    void addCondition2Set(MatchConditions conditionItem)
    {
        set2MatchAgainst.add(conditionItem);
    }
    
    void removeCondition2Set(MatchConditions conditionItem)
    {
       set2MatchAgainst.remove(conditionItem);
    }
    
    boolean containsConditionInSet(MatchConditions conditionItem)
    {
      return set2MatchAgainst.contains(conditionItem);
    }
    
    boolean isStartsOrEndsWithMatch()
    {
        // True when either STARTS_WITH or ENDS_WITH is present; LinePairMatch then counts a
        // missing expected line as a match.
        return set2MatchAgainst.contains(MatchConditions.STARTS_WITH) || set2MatchAgainst.contains(MatchConditions.ENDS_WITH);  
    }
}
