// Stands in for the Easemob chat SDK's EaseMobException (the in-memory stand-in never throws it).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
}
