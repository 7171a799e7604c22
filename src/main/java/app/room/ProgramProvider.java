/*
 * Lets a caller obtain a SqlProgram through getProgram, for example from a BaseProgram subclass.
 */
package app.room;

import sqlite.SqlProgram;

public interface ProgramProvider {
    SqlProgram getProgram();
}
