/*
 * One vote option: vote_post_item_letter as an int, the content text and an int vote count.
 */
package com.welvetor.databean;

public class VotePostOption {
    public int vote_post_item_letter;
    public String vote_post_item_content;
    public int vote_post_item_votecount;
}
