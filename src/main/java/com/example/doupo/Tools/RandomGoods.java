/*
 * Declares only an empty void method that shares the class's name.
 */
package com.example.doupo.Tools;

public class RandomGoods {

    public void RandomGoods(){
    }

}
