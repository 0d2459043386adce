/*
 * Serializable vote tally: an option and its count, both stored as strings.
 */
package com.welvetor.databean;

import java.io.Serializable;

public class VoteCountData implements Serializable{
    private static final long serialVersionUID = 1L;

    public String vote_option;
    public String vote_option_count;
}
