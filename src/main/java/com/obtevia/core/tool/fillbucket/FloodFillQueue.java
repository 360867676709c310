/*
 * Array-backed FIFO of FloodFillRange items that holds the row spans still to scan. Live items sit
 * in mArray from mHead for mSize slots. enqueue appends after them, and dequeue advances mHead.
 */
package com.obtevia.core.tool.fillbucket;

/**
 * Implementation of a queue data structure. FIFO order is kept. Items are
 * represented as instances of {@linkplain FloodFillRange}.
 */
public class FloodFillQueue {

	private FloodFillRange[] mArray;
    private int mHead;
    private int mSize;
    
    public FloodFillQueue () {
    	this(10000);
    }
    
    public FloodFillQueue (int initialCapacity) {
        mArray = new FloodFillRange[initialCapacity];
        mHead = 0;
        mSize = 0;
    }
    
    public void enqueue (FloodFillRange n) {
        // If the tail is full, the live items move to the front of an array twice as long, which
        // also drops the used slots before mHead. For example, length 4, head 3 and size 1 copy
        // one item into a new array of 8.
        if (mSize + mHead < mArray.length) {
            mArray[mHead + mSize++] = n;
        } else {
            FloodFillRange[] tmp = new FloodFillRange[mArray.length * 2];
            System.arraycopy(mArray, mHead, tmp, 0, mSize);
            mArray = tmp;
            mHead = 0;
            mArray[mHead + mSize++] = n;
        }   
    }
    
    public FloodFillRange dequeue () {
    	// An empty queue yields a new range (0, 0, 0), not null.
    	FloodFillRange ret = new FloodFillRange();
        if (mSize > 0) {
            ret = mArray[mHead];
            mArray[mHead] = new FloodFillRange();
            mHead++;
            mSize--;
        }
        
        return ret;
    }

    public boolean isEmpty () {
        return mSize == 0;
    }
    
}
