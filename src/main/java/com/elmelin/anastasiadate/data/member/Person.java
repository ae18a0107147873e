package com.elmelin.anastasiadate.data.member;

/**
 * Someone a letter is written to: what the compose screen shows of the addressee.
 */
public interface Person {

    long id();

    String name();
}
