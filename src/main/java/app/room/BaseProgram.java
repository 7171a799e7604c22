/*
 * Abstract type that joins SqlProgram and ProgramProvider and adds no members of its own.
 */
package app.room;

import sqlite.SqlProgram;

public abstract class BaseProgram implements SqlProgram, ProgramProvider {}
