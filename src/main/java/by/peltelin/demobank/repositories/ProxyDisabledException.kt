/*
 * Exception with a fixed Russian message saying a proxy must be enabled.
 */
package by.peltelin.demobank.repositories

class ProxyDisabledException: Exception("Ошибка взаимодействия с сервером. Для выполнения операции нужно включить прокси")
