/*
 * Integer codes, one per message kind, all distinct; gaps such as 5–7, 15 and 17–19 are unused
 * values.
 */
package com.pridanix.core.api;

public interface M {

    int ACCESS_DENIED = 0;
    int JOIN = 1;
    int LEAVE = 2;
    int JOIN_RESPONSE = 3;
    int CHAT = 4;

    int QUERY_ENTITY = 8;
    int DNA_STATE = 9;

    int CHAR_STATE = 10;
    int POSITION_STATE = 11;
    int MOTION_STATE = 12;
    int LIFE_STATE = 13;
    int PICK_STATE = 14;

    int WORLD_STATE = 16;

    int MOVE = 20;
    int ACT = 21;
    int RECIPES = 22;
    int CRAFT = 23;
    int EQUIP = 24;
    int DROP = 25;
    int DRAG = 26;
    int TRANSFER = 27;
    int EXTRACT = 28;
    int MODIFY = 29;
    int PICK = 30;
    int CREDIT = 31;

    int SUDO = 100;
    int PAUSE = 101;

}
