/*
 * Declares an empty controller class with no fields or methods.
 */
package com.brabevex.quizking.controller;

public class QuestionManager {
}
