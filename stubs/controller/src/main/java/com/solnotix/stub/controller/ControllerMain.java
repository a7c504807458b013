package com.solnotix.stub.controller;

public class ControllerMain {
    public static void main(String[] args) {
    }
}
