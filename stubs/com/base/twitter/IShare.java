/** Stand-in for the maker's Twitter share callback ("cancle" spelled as the callers use it). */
package com.base.twitter;

public interface IShare {
    void success();

    void cancle();

    void failure();

    void authFailure();
}
