package logic;

import board.BoardLogic;

/** Table is another name of BoardLogic: its members are BoardLogic's. */
public final class Table extends BoardLogic {

    private Table() {
    }
}
