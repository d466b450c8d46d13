package com.galretor.app.utils;

public class Constants {

    // ── IMPORTANTE: Cambia esta URL por la URL de tu servidor ──
    public static final String BASE_URL = "https://bingo-host.example/api/";

    // Tiempo de refresco del lobby (ms): cada cuántos ms consulta salas disponibles
    public static final int LOBBY_REFRESH_INTERVAL = 5000;

    // Tiempo de refresco del juego (cada cuántos ms se llama números)
    public static final int GAME_POLL_INTERVAL = 3000;
}
