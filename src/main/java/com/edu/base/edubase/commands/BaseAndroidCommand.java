package com.edu.base.edubase.commands;

/**
 * Base class for all android command
 */

public abstract class BaseAndroidCommand {
}
