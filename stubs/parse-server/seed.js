// Seeds the app's Parse backend: creates the classes User, Score and cheater with every column
// the app names (clients may not create classes), then replaces their rows with the seed below.
const config = require('./config.json');

const base = `http://127.0.0.1:${config.port}/parse`;
const photos = `http://127.0.0.1:${config.port}/photos`;

const schemas = {
  User: {
    userName: 'String', profilePhotoUrl: 'String', topScore: 'Number', topAllScore: 'Number',
    attemptsCount: 'Number', blocked: 'Boolean',
  },
  Score: {
    name: 'String', caption: 'String', description: 'String', Url: 'String', imageUrl: 'String',
    twitterShare: 'String', toBeChanged: 'Array', changedByAndroid: 'Array',
  },
  cheater: { user_id: 'String', score: 'Number' },
};

const user = (userName, photo, topScore, topAllScore, attemptsCount, blocked) => ({
  userName, profilePhotoUrl: photo && `${photos}/${photo}.png`, topScore, topAllScore, attemptsCount, blocked,
});

const rows = {
  User: [
    user('Amira', 'green', 180, 900, 6, false),
    user('Bilal', 'purple', 150, 1500, 12),
    user('Chen', 'blue', 120, 480, 5, false),
    user('Dana', 'red', 400, 4000, 10, true),
    user('Emre', null, 90, 270, 3),
    user('Farah', 'green', 60, 60, 1, false),
    user('Gus', 'purple', 250, 250, 1, true),
  ],
  Score: [{
    name: 'TopScore',
    caption: 'I tapped #top# times in 60 seconds!',
    description: 'That makes #all# taps in #attempts# rounds of Stay Strong.',
    Url: 'http://127.0.0.1:1337/',
    imageUrl: `${photos}/blue.png`,
    twitterShare: "My best: #top# taps (60s) on 'Stay Strong'! Beat it * #attempts# rounds",
    toBeChanged: ['#top#', '#all#', '#attempts#'],
    changedByAndroid: ['topScore', 'topAllScore', 'attemptsCount'],
  }],
  cheater: [],
};

async function call(method, path, body) {
  const response = await fetch(base + path, {
    method,
    headers: {
      'X-Parse-Application-Id': config.appId,
      'X-Parse-Master-Key': config.masterKey,
      'Content-Type': 'application/json',
    },
    body: body && JSON.stringify(body),
  });
  return { status: response.status, json: await response.json() };
}

async function seed() {
  for (const [className, columns] of Object.entries(schemas)) {
    const fields = Object.fromEntries(Object.entries(columns).map(([name, type]) => [name, { type }]));
    const created = await call('POST', '/schemas', { className, fields });
    // 103: the class exists already, from an earlier seed.
    if (created.status !== 200 && created.json.code !== 103) throw new Error(JSON.stringify(created.json));
    await call('DELETE', `/purge/${className}`);
    for (const row of rows[className]) {
      const saved = await call('POST', `/classes/${className}`, row);
      if (saved.status !== 201) throw new Error(JSON.stringify(saved.json));
    }
  }
  console.log('seeded');
}

seed().catch((e) => { console.error(e); process.exit(1); });
